/*
 * Plain holder for one chart point: a data string, a start time, a dayno string and a normal flag,
 * each read and written through its getter and setter.
 */
package com.oplus.postmanservice.diagnosisengine.bean;

public class ChartItem {
    String data;
    /**
     * Stays -1 until setIsNormal assigns another value.
     */
    int isNormal = -1;
    String startTime;
    String dayno;

    public void setData(String data){
        this.data = data;
    }

    public void setIsNormal(int isNormal){
        this.isNormal = isNormal;
    }

    public void setStartTime(String startTime){
        this.startTime = startTime;
    }

    public int getIsNormal(){
        return isNormal;
    }

    public String getData(){
        return data;
    }

    public String getStartTime(){
        return startTime;
    }

    public String getDayno() {
        return dayno;
    }

    public void setDayno(String dayno) {
        this.dayno = dayno;
    }
}
