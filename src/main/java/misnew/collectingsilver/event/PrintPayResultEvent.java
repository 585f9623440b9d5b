/*
 * Event carrying a single string describing a print payment result.
 */
package misnew.collectingsilver.event;

public class PrintPayResultEvent {
    String info;
    public PrintPayResultEvent(String info) {
        this.info= info;
    }

    public String getInfo() {
        return info;
    }

}
