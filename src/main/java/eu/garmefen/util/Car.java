/*
 * Holds one car listing as strings, plus a read flag and an optional bitmap, with plain getters
 * and setters. The short constructor sets only the id and fabrication date, and every other field
 * stays at its default. The full constructor also converts the mileage for display.
 */
package eu.garmefen.util;

import android.graphics.Bitmap;

public class Car {
	private String carId;
	private String fabricationDate;
	private String nlPrice;
	private String eurPrice;
	private String extPrice;
	private String mileage;
	private String brand;
	private String modelName;
	private String modelExt;
	private String carPhotoUrl;
	/**
	 * Starts unread; nothing here changes it except setRead.
	 */
	private boolean isRead = false;
	/**
	 * Not set by either constructor; it stays null until setBitmap is called.
	 */
	private Bitmap bitmap;
	
	public Car(String id, String fabDate) {
		setCarId(id);
		setFabricationDate(fabDate);
	}
	
	public Car(String id, String fabDate, String apiPrice, String eurPrice, String extPrice, String mileage,
			String brand, String modelName, String modelExt, String carPhotoUrl) {
		setCarId(id);
		setFabricationDate(fabDate);
		setNlPrice(apiPrice);
		setEurPrice(eurPrice);
		setExtPrice(extPrice);
		// Mileage is divided by 1000 and kept with three decimals, e.g. "125000" becomes 125.000,
		// using the default locale's decimal mark. A null or non-numeric mileage makes the
		// constructor throw.
		String mileageFloat = String.format("%.3f", Float.parseFloat(mileage) / 1000);
		setMileage(mileageFloat);
		setBrand(brand);
		this.modelName = modelName;
		this.modelExt = modelExt;
		this.carPhotoUrl = carPhotoUrl;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getFabricationDate() {
		return fabricationDate;
	}

	public void setFabricationDate(String fabricationDate) {
		this.fabricationDate = fabricationDate;
	}

	public String getNlPrice() {
		return nlPrice;
	}

	public void setNlPrice(String apiPrice) {
		this.nlPrice = apiPrice;
	}

	public String getEurPrice() {
		return eurPrice;
	}

	public void setEurPrice(String eurPrice) {
		this.eurPrice = eurPrice;
	}
	
	public String getExtPrice() {
		return extPrice;
	}

	public void setExtPrice(String extPrice) {
		this.extPrice = extPrice;
	}

	public String getMileage() {
		return mileage;
	}

	/**
	 * Stores the string unchanged; only the full constructor applies the thousands conversion.
	 */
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

	public String getModelExt() {
		return modelExt;
	}

	public void setModelExt(String modelExt) {
		this.modelExt = modelExt;
	}

	public String getCarPhotoUrl() {
		return carPhotoUrl;
	}

	public void setCarPhotoUrl(String carPhotoUrl) {
		this.carPhotoUrl = carPhotoUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	
}
