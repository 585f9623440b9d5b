/*
 * Bus event whose params is the ordinal() of an EventConstants kind.
 */
package misnew.collectingsilver.event;

public class BaseEvent {
    private int params;

    public BaseEvent(int params) {
        this.params = params;
    }

    public int getParams() {
        return params;
    }
}
