/*
 * Holds the result of a scoring task: the points added, the task name and the new total. add_score
 * and total_score map from JSON keys of the same name, while taskName is bound to task_name
 * through @SerializedName.
 */
package com.privetor.data.integral;

import com.google.gson.annotations.SerializedName;

public class RegisterInfo {
    
    /** 
    * @Fields add_score : 加分  
    */ 
    private int add_score;
    
    /** 
    * @Fields task_name : 任务名称   
    */
    @SerializedName("task_name")
    private String taskName;
    
    /** 
    * @Fields total_score : 总分  
    */ 
    private int total_score;
    
    public int getAdd_score() {
        return add_score;
    }
    public String getTaskName() {
        return taskName;
    }
    public int getTotal_score() {
        return total_score;
    }
    public void setAdd_score(int add_score) {
        this.add_score = add_score;
    }
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
    public void setTotal_score(int total_score) {
        this.total_score = total_score;
    }
}
