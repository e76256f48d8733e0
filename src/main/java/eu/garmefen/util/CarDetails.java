/*
 * Holds the details of one car listing as strings (contact data, location, prices, technical data
 * and a second set of "header" values) plus a list of CarPhoto objects. Values come in through
 * setters or the five-argument constructor and go out through getters. Only getPhoneToCall,
 * getAddress and getExtraIds change what they return. Both constructors create the photo list, so
 * addPhoto and getPhotos never meet a null list.
 */
package eu.garmefen.util;

import java.util.ArrayList;

public class CarDetails {

	/**
	 * Read back unchanged by getPhone; getPhoneToCall instead returns whatever Util.getPhoneNumber
	 * makes of this value.
	 */
	private String phone;
	private String email;
	private String latitude;
	private String longitude;
	private String address;
	/**
	 * Kept as the string that was set, with no parsing or format check in this class.
	 */
	private String fabricationDate;
	/**
	 * The three prices are independent strings with no validation; setting one leaves the others
	 * as they were.
	 */
	private String nlPrice;
	private String eurPrice;
	private String extPrice;
	private String euroCategory;
	private String mileage;
	private String brand;
	private String modelName;
	private String fuelName;
	private String transmission;
	private String powerHp;
	private String chasisNumber;
	private String displacement;
	private String co2;
	private String weight;
	private String color;
	private String extraIds;
	/**
	 * Created in both constructors and never replaced; addPhoto appends in call order and keeps
	 * duplicates.
	 */
	private ArrayList<CarPhoto> photos;
	/**
	 * The header values are a separate set from nlPrice, brand and the rest; nothing here copies
	 * between the two sets, so setting one never fills the other.
	 */
	private String headerNlPrice;
	private String headerEurPrice;
	private String headerExtPrice;
	private String headerBrand;
	private String headerModelName;
	private String headerFuelName;
	private String companyName;
	
	/**
	 * Leaves every string field null; only the photo list is created.
	 */
	public CarDetails(){
		photos= new ArrayList<CarPhoto>();
	}
	
	/**
	 * Sets only the header brand, model and fuel plus phone and email; brand, modelName, fuelName
	 * and all prices stay null.
	 */
	public CarDetails(String headerbrand, String headerModelName, String headerFuelName, String phone, String email){
		headerBrand=headerbrand;
		this.headerModelName=headerModelName;
		this.headerFuelName=headerFuelName;
		this.phone=phone;
		this.email=email;
		photos= new ArrayList<CarPhoto>();
	}
	
	/**
	 * No null check, so a null photo is stored as an element like any other.
	 */
	public void addPhoto(CarPhoto carPhoto){
		photos.add(carPhoto);
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller adding or removing through it changes
	 * this object.
	 */
	public ArrayList<CarPhoto> getPhotos(){
		return photos;
	}


	public String getHeaderNlPrice() {
		return headerNlPrice;
	}

	public void setHeaderNlPrice(String headerNlPrice) {
		this.headerNlPrice = headerNlPrice;
	}

	public String getHeaderEurPrice() {
		return headerEurPrice;
	}

	public void setHeaderEurPrice(String headerEurPrice) {
		this.headerEurPrice = headerEurPrice;
	}

	public String getHeaderExtPrice() {
		return headerExtPrice;
	}

	public void setHeaderExtPrice(String headerExtPrice) {
		this.headerExtPrice = headerExtPrice;
	}

	public String getHeaderBrand() {
		return headerBrand;
	}

	public void setHeaderBrand(String headerBrand) {
		this.headerBrand = headerBrand;
	}

	public String getHeaderModelName() {
		return headerModelName;
	}

	public void setHeaderModelName(String headerModelName) {
		this.headerModelName = headerModelName;
	}

	public String getHeaderFuelName() {
		return headerFuelName;
	}

	public void setHeaderFuelName(String headerFuelName) {
		this.headerFuelName = headerFuelName;
	}

	public String getPhone() {
		return phone;
	}

	/**Converts the phone through Util.getPhoneNumber
	 * 
	 * @return The phone number to call*/
	public String getPhoneToCall(){
		return Util.getPhoneNumber(phone);
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		// A null address reads as a single space rather than null, so callers can use the result
		// directly as text; an explicitly set empty string is returned as is.
		return address==null ? " " : address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFabricationDate() {
		return fabricationDate;
	}

	public void setFabricationDate(String fabricationDate) {
		this.fabricationDate = fabricationDate;
	}

	public String getNlPrice(){
		return nlPrice;
	}
	
	public void setNlPrice(String nlPrice){
		this.nlPrice=nlPrice;
	}
	
	public String getEurPrice(){
		return eurPrice;
	}
	
	public void setEurPrice(String eurPrice){
		this.eurPrice=eurPrice;
	}
	
	public String getExtPrice(){
		return extPrice;
	}
	
	public void setExtPrice(String extPrice){
		this.extPrice=extPrice;
	}
	
	public String getEuroCategory() {
		return euroCategory;
	}

	public void setEuroCategory(String euroCategory) {
		this.euroCategory = euroCategory;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getFuelName() {
		return fuelName;
	}

	public void setFuelName(String fuelName) {
		this.fuelName = fuelName;
	}

	public String getTransmission() {
		return transmission;
	}

	public void setTransmission(String transmission) {
		this.transmission = transmission;
	}

	public String getPowerHp() {
		return powerHp;
	}

	public void setPowerHp(String powerHp) {
		this.powerHp = powerHp;
	}

	public String getChasisNumber() {
		return chasisNumber;
	}

	public void setChasisNumber(String chasisNumber) {
		this.chasisNumber = chasisNumber;
	}

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public String getCo2() {
		return co2;
	}

	public void setCo2(String co2) {
		this.co2 = co2;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}


	public String getExtraIds() {
		// A null value becomes the empty string here, unlike getAddress, which falls back to a
		// single space.
		return extraIds==null ? "" : extraIds;
	}

	public void setExtraIds(String extraIds) {
		this.extraIds = extraIds;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	
	
}
