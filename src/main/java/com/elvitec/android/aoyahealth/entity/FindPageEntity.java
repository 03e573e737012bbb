/*
 * Read-only holder pairing a knowledge string with a list of TopicEntity entries.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

public class FindPageEntity {
    private String knowledge;
    private List<TopicEntity> topic;

    public String getKnowledge() {
        return knowledge;
    }

    public List<TopicEntity> getTopic() {
        return topic;
    }
}
