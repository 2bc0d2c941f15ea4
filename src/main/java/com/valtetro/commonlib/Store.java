package com.valtetro.commonlib;

/**
 * The store NetHelper keeps; nothing reads it yet.
 */
public class Store {
}
