/*
 * One row of the contact log, filled field by field through the setters and read back through the
 * getters; the test fills the log table from these four values.
 */
package kr.co.cyvaza.epidemic.Contact;

public class ContactInfo {
    /**
     * Column titles for the contact log table, one per field and in the same order as the fields
     * below. The test checks row 0 of the table against them.
     */
    public static String[] headers = {"시간", "질병", "거리", "감염지수"};

    private String time;
    private String epidemicNm;
    private double distance;
    private double infectFactor;

    public void setTime(String time) { this.time = time; }
    public void setEpidemicNm(String epidemicNm) { this.epidemicNm = epidemicNm; }
    public void setDistance(double distance) { this.distance = distance; }
    public void setInfectFactor(double infectFactor) { this.infectFactor = infectFactor; }

    public String getTime() { return time; }
    public String getEpidemicNm() { return epidemicNm; }
    public double getDistance() { return distance; }
    public double getInfectFactor() { return infectFactor; }
}
