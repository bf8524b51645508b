package de.mirorix.framework;

/**
 * Extend this class if you need state (isSelected: true/false) for your custom UI elements.
 */
public abstract class SelectableItem {

    /**
     * Transient, so selection state is skipped by Java serialization.
     */
    private transient boolean mIsSelected;

    public void setSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public boolean isSelected() {
        return mIsSelected;
    }
}
