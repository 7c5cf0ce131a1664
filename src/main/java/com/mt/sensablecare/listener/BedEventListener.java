package com.mt.sensablecare.listener;

/**
 * Callbacks for changes to the bed list and for selecting or deselecting a single bed by its
 * number.
 */
public interface BedEventListener {

    void onBedsChanged();

    void onBedSelected(String bedNo);

    void onBedDeselected(String bedNo);
}
