package com.privetor.data.home;

/**
 * Base of the models of the home sections parsed from the home endpoint.
 */
public class HomeBaseModel {
}
