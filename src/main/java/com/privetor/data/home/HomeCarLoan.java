package com.privetor.data.home;

/**
 * The car-loan section ("car_loan") of the home page model HomeInfo. No field of it is read.
 */
public class HomeCarLoan extends HomeBaseModel {
}
