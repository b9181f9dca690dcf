package com.calnero.videocon.d2h;

/**
 * onInput pairs the value with an action type; onConfirm and onSelect pass the value alone.
 */
public interface InputListener {
   public void onConfirm(String value);
   public void onSelect(String value);
    public void onInput(String actionType, String value);
}
