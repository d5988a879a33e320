package com.ralrevel.toc.data.new_car

import com.privetor.data.home.HomeBuyCar

/** The quick-pick buttons of the new-car page (new_car/buttons). */
class NewCarFilter(val quickBuyCar: List<HomeBuyCar.HomeFilterButton>?)
