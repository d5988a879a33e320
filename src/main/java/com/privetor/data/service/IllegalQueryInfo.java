/*
 * Three int totals held as public fields with no accessors; each is zero until assigned.
 */
package com.privetor.data.service;

import java.io.Serializable;

/**
 * The totals of a car's unhandled traffic violations: how many, the points and the fines.
 */
public class IllegalQueryInfo implements Serializable {
    public int count;
    public int score;
    public int amount;
}
