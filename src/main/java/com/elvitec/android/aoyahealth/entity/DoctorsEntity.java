/*
 * Response detail for a doctor list: the doctors plus one org with a name and a logo.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

public class DoctorsEntity {
    private List<DoctorInfoEntity> doctorList;
    private OrgBean org;

    public List<DoctorInfoEntity> getDoctorList() {
        return doctorList;
    }

    public OrgBean getOrg() {
        return org;
    }

    /**
     * Static nested, so Gson can create it without an enclosing DoctorsEntity instance.
     */
    public static class OrgBean {
        private String orgName;
        private String orgLogo;

        public String getOrgName() {
            return orgName;
        }

        public String getOrgLogo() {
            return orgLogo;
        }
    }
}
