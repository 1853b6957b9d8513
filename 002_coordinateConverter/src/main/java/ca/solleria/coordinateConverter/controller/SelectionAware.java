package ca.solleria.coordinateConverter.controller;

import javafx.beans.binding.BooleanBinding;

/**
 * A view that can tell whether it holds selected text to copy.
 */
public interface SelectionAware {

    /**
     * @return a binding that is true while any of the view's fields has selected text.
     */
    BooleanBinding hasCopyableText();
}
