package com.quaberix.flexcoder2.layout;

/**
 * Holder of a cell's views; PagingView keeps a field of this type that it never sets.
 */
interface CellHolder {
}
