/*
 * Holds the window title text that the GUI shows, set once in the constructor.
 */
package dradaNia;

/**
 * Class use to collect all string used to be rappresented in the GUI.
 */
public class GuiString {

    public String Title;

    public GuiString() {

        this.Title = "ND - SUSPENSION DYNO";

    }

    @Override
    public String toString(){
        return "Classe GuiString: contiene tutte le stringhe utilizzate nella GUI";
    }
}
