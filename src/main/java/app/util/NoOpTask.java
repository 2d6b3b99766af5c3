/*
 * A Runnable whose run method returns immediately without doing anything.
 */
package app.util;

class NoOpTask implements Runnable {

    @Override
    public void run() {
    }
}
