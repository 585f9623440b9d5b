/*
 * Holds the pickup number returned when an order is confirmed, read through its getter.
 */
package misnew.collectingsilver.Model;

public class TsConfimModel {
    private String accessCode;//取单号

    public String getAccessCode() {
        return accessCode;
    }
}
