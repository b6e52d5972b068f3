package com.torbeto.mobile.ezuc.bean;

/**
 * Fetches the photo of the employee with the given key.
 */
public class EmpPhotoTask extends PhotoLoadTask {
    private String empKey;

    public void setEmpKey(String empKey) {
        this.empKey = empKey;
    }

    public String getEmpKey() {
        return empKey;
    }
}
