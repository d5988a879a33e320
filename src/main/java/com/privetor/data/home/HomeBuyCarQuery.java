package com.privetor.data.home;

/**
 * The buy-car query section ("buy_car_query") of the home page model HomeInfo. No field of it is read.
 */
public class HomeBuyCarQuery extends HomeBaseModel {
}
