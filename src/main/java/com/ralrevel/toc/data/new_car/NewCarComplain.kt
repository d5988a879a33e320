package com.ralrevel.toc.data.new_car

/** An owners' complaint tag of a new car model and how many owners raised it. */
class NewCarComplain(val name: String?, val value: String?, val amount: Int)
