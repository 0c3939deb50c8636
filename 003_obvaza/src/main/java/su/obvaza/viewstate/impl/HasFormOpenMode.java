/*
 * Lets a form set and report the mode it was opened in.
 */
package su.obvaza.viewstate.impl;

public interface HasFormOpenMode {
    void setMode(ModeForm.Mode mode);

    ModeForm.Mode getMode();
}
