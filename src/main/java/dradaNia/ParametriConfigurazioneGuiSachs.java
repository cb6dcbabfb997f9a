/*
 * Serializable holder of one setting, the automatic log directory, which is an empty string until
 * setAutoLogDirectory replaces it.
 */
package dradaNia;

import java.io.Serializable;

public class ParametriConfigurazioneGuiSachs implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public void setAutoLogDirectory(String autoLogDirectory) { 
        this.autoLogDirectory = autoLogDirectory; 
        }
    public String getAutoLogDirectory(){ 
        return autoLogDirectory;  
    }
    
    private String autoLogDirectory = "";
}
