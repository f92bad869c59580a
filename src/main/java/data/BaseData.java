package data;

import java.util.Observable;

/**
 * Base of the data singletons that the loaders fill with what the box answered. Screens observe
 * them and are told of a change with the DATA_CHANGED value of the singleton's class.
 */
public abstract class BaseData extends Observable {

    /**
     * Tells the observers, on the calling thread, that the data changed.
     */
    public void notifyDataChanged(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
