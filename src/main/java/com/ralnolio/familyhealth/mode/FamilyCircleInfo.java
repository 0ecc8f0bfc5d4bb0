/*
 * Holds the string id of a newly created family circle.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 新建的家庭圈
 */
public class FamilyCircleInfo {
    private String familyId;

    public String getFamilyId() {
        return familyId;
    }
}
