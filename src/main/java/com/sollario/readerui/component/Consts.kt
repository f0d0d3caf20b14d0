/*
 * Holds the argument key for grid use and the enum of publication display types.
 */
package com.sollario.readerui.component

class Consts {
    companion object{
        const val ARGS_USE_GRID = "args_use_grid"
        public enum class DISPLAY_TYPE {
            MULTI_PUBLICATION, SINGLE_PUBLICATION, GROUPED;
        }
    }
}
