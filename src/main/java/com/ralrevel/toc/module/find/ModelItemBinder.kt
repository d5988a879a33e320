/*
 * Binds one car model row: it shows the model name and a price line built from a fixed label, the
 * model price and a unit suffix. Tapping the row passes the model id, as a string, and the owning
 * car's VIN to the fragment's confirmMyCarModel.
 */
package com.ralrevel.toc.module.find

import android.widget.TextView
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.data.service.CarServiceInfo
import com.ralrevel.toc.helper.StyledTextBuilder
import com.caltevio.activity.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class ModelItemBinder(private val fragment: UseCarFragment, private val carInfo: CarServiceInfo.CarInfoBean) :
    ItemBinder<CarServiceInfo.CarInfoBean.ModelBean> {
    override fun convert(holder: HolderHelper, item: CarServiceInfo.CarInfoBean.ModelBean) {
        holder.setText(R.id.tv_model_name, item.model_name)
        val priceView = holder.getView<TextView>(com.privetor.activity.R.id.tv_guide_price)
        StyledTextBuilder().appendText("指导价: ").appendText(item.model_price + "万").applyTo(priceView)
        holder.itemView.onClick {
            fragment.confirmMyCarModel("${item.model_id}", carInfo.vin)
        }
    }
}
