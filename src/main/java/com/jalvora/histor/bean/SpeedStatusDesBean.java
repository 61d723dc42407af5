/*
 * Holds the display state of one speed-status entry: a description, a button label, a
 * remaining-time count, and selection, enable and membership values. Each value is read and
 * written through plain accessors, with no checks or logic between them.
 */
package com.jalvora.histor.bean;

public class SpeedStatusDesBean {

    private String descrip;

    /**
     * Starts at 0 until setCurSpeedState is called. The other fields take the Java defaults of
     * null, 0 and false.
     */
    private int curSpeedState = 0;

    private String btnDes;

    private int lefttime;

    private boolean isSelected;

    /**
     * Stored as an int even though it is named like a flag, and exposed through getMember and
     * setMember.
     */
    private int isMember;

    private boolean isEnable;

    /**
     * The accessors drop the is prefix of their fields, so JavaBeans-style introspection sees
     * properties named enable, member and selected.
     */
    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public int getMember() {
        return isMember;
    }

    public void setMember(int member) {
        isMember = member;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getLefttime() {
        return lefttime;
    }

    public void setLefttime(int lefttime) {
        this.lefttime = lefttime;
    }

    public String getBtnDes() {
        return btnDes;
    }

    public void setBtnDes(String btnDes) {
        this.btnDes = btnDes;
    }

    public int getCurSpeedState() {
        return curSpeedState;
    }

    public void setCurSpeedState(int curSpeedState) {
        this.curSpeedState = curSpeedState;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }
}
