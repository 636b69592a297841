/*
 * Wraps one boolean and tells registered java.beans listeners, under the property name "value",
 * when setValue changes it.
 */
package com.pelmezo.ktvplayer.common;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class BeanWithProperty {
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private boolean status;
    public BeanWithProperty(boolean status) {
        this.status = status;
    }
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }
    public boolean getValue() {
        return this.status;
    }
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }
    public void setValue(boolean status) {
        boolean oldStatus = this.status;
        this.status = status;
        // PropertyChangeSupport sends no event when the old and new values are equal, so setting
        // the current value again notifies nobody; listeners receive Boolean objects.
        support.firePropertyChange("value", oldStatus, status);
    }
}
