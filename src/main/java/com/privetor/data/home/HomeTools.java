package com.privetor.data.home;

/**
 * The bottom tools section ("bottom_tools") of the home page model HomeInfo. No field of it is read.
 */
public class HomeTools extends HomeBaseModel {
}
