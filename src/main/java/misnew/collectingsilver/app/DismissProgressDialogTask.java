/*
 * Runnable wrapper so that App.dismissProgressDialog can be posted or scheduled.
 */
package misnew.collectingsilver.app;

final class DismissProgressDialogTask implements Runnable {

    @Override public void run() {
        App.dismissProgressDialog();
    }

}
