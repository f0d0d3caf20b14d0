package com.dorbeza;

/**
 * Text class to trigger binding generation.
 */
public class DataBindingTriggerClass {}
