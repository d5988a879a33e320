package com.privetor.data.home;

/**
 * The sell-car section ("sale_car") of the home page model HomeInfo. No field of it is read.
 */
public class HomeSellCar extends HomeBaseModel {
}
