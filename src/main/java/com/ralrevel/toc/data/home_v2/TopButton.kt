/*
 * Wraps a nullable HomeButton list that HomeV2Info uses for both button rows.
 */
package com.ralrevel.toc.data.home_v2

import com.privetor.data.home.HomeButton

data class TopButton(val buttons:List<HomeButton>?) {

}
