package com.privetor.data.home;

/**
 * The bank car-loan section ("car_bank_loan") of the home page model HomeInfo. No field of it is read.
 */
public class HomeCarBankLoan extends HomeBaseModel {
}
