/*
 * One named numeric statistic of an extension. VSNotificationManager adds up the values whose
 * names mark install-type statistics to get the install count.
 */
package com.meltevex.apps.vscodeextensions.models.response;

public class Statistic {

    private String statisticName;
    private double value;

    public String getStatisticName() {
        return statisticName;
    }

    public void setStatisticName(String statisticName) {
        this.statisticName = statisticName;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

}
