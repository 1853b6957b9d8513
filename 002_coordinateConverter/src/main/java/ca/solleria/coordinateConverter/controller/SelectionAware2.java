package ca.solleria.coordinateConverter.controller;

import javafx.beans.binding.BooleanBinding;

/**
 * An input view that can tell whether it holds selected text to cut.
 */
public interface SelectionAware2 {

    /**
     * @return a binding that is true while any of the view's input fields has selected text.
     */
    BooleanBinding hasSelectedText();
}
