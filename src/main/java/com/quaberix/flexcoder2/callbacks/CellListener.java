package com.quaberix.flexcoder2.callbacks;

import android.view.View;

/**
 * Listens to taps on the cells of a grid; the tapped cell is the view passed to onClick.
 */
public interface CellListener extends View.OnClickListener {
}
