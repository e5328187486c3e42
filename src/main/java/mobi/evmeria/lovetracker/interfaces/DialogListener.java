/*
 * Callback interface whose single method asks the implementer to refresh its data.
 */
package mobi.evmeria.lovetracker.interfaces;

public interface DialogListener {
    public void updateData();
}
