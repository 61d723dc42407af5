/*
 * Holds a current frequency string and a list of frequency entries, decoded by Gson from the keys
 * current_frequency and frequency_list. Nothing checks that the current value appears in the list.
 */
package com.jalvora.histor.bean.w100;

import java.io.Serializable;
import java.util.List;

public class HSWifiFrequencyData {

    private String current_frequency;
    private List<FrequencyListBean> frequency_list;

    public String getCurrent_frequency() {
        return current_frequency;
    }

    public void setCurrent_frequency(String current_frequency) {
        this.current_frequency = current_frequency;
    }

    public List<FrequencyListBean> getFrequency_list() {
        return frequency_list;
    }

    public void setFrequency_list(List<FrequencyListBean> frequency_list) {
        this.frequency_list = frequency_list;
    }

    /**
     * Each entry wraps one string so that a JSON array of objects maps onto it; only the entries
     * are Serializable.
     */
    public static class FrequencyListBean implements Serializable {

        private String frequency;

        public String getFrequency() {
            return frequency;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }
    }
}
