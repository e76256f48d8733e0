/*
 * Holds one car-search alarm as plain strings and turns its filter fields into display text.
 * Wherever a field is empty, "0", or otherwise counts as no restriction, the display getters
 * substitute MainActivity.allString. The two-argument constructor seeds every filter field with an
 * empty string, so those getters can call equals without a null check. The display getters read
 * shared static state from MainActivity.
 */
package eu.garmefen.autoalarm;

import eu.garmefen.app.MainActivity;

public class Alarm {
    private String alarmId;
    private String count;
    private String carBodyId;
    private String carBodyName;
    private String year1;
    private String year2;
    private String price1;
    private String price2;
    /**
     * Mileage is stored raw: "0" becomes allString only when read through getKmString, getMileage1
     * or getMileage2.
     */
    private String mileage1;
    private String mileage2;
    private String brandId;
    private String brandName;
    private String modelId;
    private String modelName;
    private String fuelId;
    private String fuelName;
    private String extras;
    private String commercial;
    private String createdBy;

    /**
     * Every field stays null here, so the name, mileage and commercial setters must run before the
     * display getters, or their equals and valueOf calls throw.
     */
    public Alarm(){

    }

    /**
     * Only alarmId and count come from the caller. Every other field starts as an empty string,
     * which the display getters show as allString.
     */
    public Alarm(String alarmId, String count) {
        this.setAlarmId(alarmId);
        this.setCount(count);

        this.carBodyId = "";
        this.carBodyName = "";
        this.year1 = "";
        this.year2 = "";
        this.price1 = "";
        this.price2 = "";
        this.mileage1 = "";
        this.mileage2 = "";
        this.brandId = "";
        this.brandName = "";
        this.modelId = "";
        this.modelName = "";
        this.fuelId = "";
        this.fuelName = "";
        this.extras = "";
        this.commercial = "";
        this.createdBy = "";
    }

    public String getBrandString(){
        // A brand id of "1648" also shows as allString, even when a brand name is set.
        if(this.brandName.equals("") || this.brandId.equals("1648")){
            return MainActivity.allString;
        }
        else{
            return this.brandName;
        }
    }

    public String getModelString(){
        return (this.modelName.equals("") ? MainActivity.allString : this.modelName);
    }

    public String getCarBodyString(){
        return (this.carBodyName.equals("") ? MainActivity.allString : this.carBodyName);
    }

    public String getFuelString(){
        return (this.fuelName.equals("") ? MainActivity.allString : this.fuelName);
    }

    /**
     * Each bound of "0" becomes allString, and the two bounds are joined with "-" only when they
     * differ. For example, "0" and "150000" give allString-150000, "0" and "0" give allString
     * alone, and "5000" and "5000" give "5000".
     */
    public String getKmString(){
        String km1 = this.mileage1;
        String km2 = this.mileage2;
        if(km1.equals("0")) km1 = MainActivity.allString;
        if(km2.equals("0")) km2 = MainActivity.allString;
        if(!km1.equals(km2)){
            km1 = km1 + "-" + km2;
        }

        return km1;
    }

    public String getCommercialString(){
        // commercial is parsed as an index into MainActivity.typeOfCars. "2" yields element 2's
        // value when the list holds three or more items, and allString when it holds two.
        // Integer.valueOf throws NumberFormatException on a non-numeric value, including the
        // constructor's empty default.
        return (MainActivity.typeOfCars.size() > Integer.valueOf(this.commercial) ? MainActivity.typeOfCars.get(Integer.valueOf(this.commercial)).getValue() : MainActivity.allString);
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCarBodyId() {
        return carBodyId;
    }

    public void setCarBodyId(String carBodyId) {
        this.carBodyId = carBodyId;
    }

    public String getCarBodyName() {
        return carBodyName;
    }

    public void setCarBodyName(String carBodyName) {
        this.carBodyName = carBodyName;
    }

    public String getYear1() {
        return year1;
    }

    public void setYear1(String year1) {
        this.year1 = year1;
    }

    public String getYear2() {
        return year2;
    }

    public void setYear2(String year2) {
        this.year2 = year2;
    }

    public String getPrice1() {
        return price1;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public String getPrice2() {
        return price2;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    public String getMileage1() {
        // Unlike getMileage1's setter, this returns a display value: "0" comes back as allString
        // rather than as the stored text.
        if(this.mileage1.equals("0")) return MainActivity.allString;
        else return this.mileage1;
    }

    public void setMileage1(String mileage1) {
        this.mileage1 = mileage1;
    }

    public String getMileage2() {
        // Maps "0" to allString in the same way as getMileage1, so the raw "0" is never returned.
        if(this.mileage2.equals("0")) return MainActivity.allString;
        else return this.mileage2;
    }

    public void setMileage2(String mileage2) {
        this.mileage2 = mileage2;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getFuelId() {
        return fuelId;
    }

    public void setFuelId(String fuelId) {
        this.fuelId = fuelId;
    }

    public String getFuelName() {
        return fuelName;
    }

    public void setFuelName(String fuelName) {
        this.fuelName = fuelName;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getCommercial() {
        return commercial;
    }

    public void setCommercial(String commercial) {
        this.commercial = commercial;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

}
