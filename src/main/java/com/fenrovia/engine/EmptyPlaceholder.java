package com.fenrovia.engine;

/**
 * 空白佔位類別
 */
class EmptyPlaceholder {
}
