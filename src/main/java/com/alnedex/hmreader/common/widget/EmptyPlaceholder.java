package com.alnedex.hmreader.common.widget;

/**
 * A class with no members and no behaviour.
 */
class EmptyPlaceholder {
}
