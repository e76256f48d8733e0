/*
 * Mutable holder of the account fields, with a copy constructor and a field-by-field comparison.
 * The copy shares the same String values and the same genders list with the original. Changing
 * that list's contents through one object shows in the other, while reassigning a field affects
 * only one. checkIfEqual compares only the fields the form edits, and it treats nulls as equal.
 */
package eu.garmefen.util;

import java.util.ArrayList;

/**
 * The logged-in account as GetUserDetails gives it. MyAccountFragment edits a copy and compares
 * it with the saved details through checkIfEqual.
 */
public class UserDetails {

	private String id;
	private String firstName;
	private String lastName;
	private String email;
	private String deviceId;
	private String primaryLanguage;
	private String countryId;
	private String countryName;
	private String phone;
	private String mobilePhone;
	private String fax;
	private String genderId;
	private String gender;
	private ArrayList<Item> genders;

	public UserDetails() {
	}

	/**
	 * Copies each reference. The Strings cannot change, so genders is the only shared value whose
	 * change shows in both objects.
	 */
	public UserDetails(UserDetails other) {
		id = other.id;
		firstName = other.firstName;
		lastName = other.lastName;
		email = other.email;
		deviceId = other.deviceId;
		primaryLanguage = other.primaryLanguage;
		countryId = other.countryId;
		countryName = other.countryName;
		phone = other.phone;
		mobilePhone = other.mobilePhone;
		fax = other.fax;
		genderId = other.genderId;
		gender = other.gender;
		genders = other.genders;
	}

	/**
	 * True when every field that the account form edits holds the same text in both.
	 */
	public boolean checkIfEqual(UserDetails other) {
		// id, deviceId, primaryLanguage, countryName, gender and genders are not compared, so two
		// objects that differ only there count as equal. A null other throws NullPointerException
		// on the first field read.
		return same(countryId, other.countryId) && same(firstName, other.firstName)
				&& same(lastName, other.lastName) && same(genderId, other.genderId)
				&& same(phone, other.phone) && same(mobilePhone, other.mobilePhone)
				&& same(fax, other.fax) && same(email, other.email);
	}

	/**
	 * Two nulls are equal, but null and "" are not: same(null, "") takes the a == null branch and
	 * returns b == null, which is false.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPrimaryLanguage(String primaryLanguage) {
		this.primaryLanguage = primaryLanguage;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getGenderId() {
		return genderId;
	}

	public void setGenderId(String genderId) {
		this.genderId = genderId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public ArrayList<Item> getGenders() {
		return genders;
	}

	public void setGenders(ArrayList<Item> genders) {
		this.genders = genders;
	}
}
