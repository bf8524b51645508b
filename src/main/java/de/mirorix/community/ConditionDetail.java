/*
 * Uses the ConditionUpdate's related object as its id, and treats a null or blank id as none.
 */
package de.mirorix.community;

import com.zendelix.framework.util.StringUtils;

/**
 * A comment ready to send: the form data of a ConditionUpdate, identified by the object it belongs
 * to (the id in the comment url and the object refreshed after sending).
 */
public class ConditionDetail extends ConditionUpdate {

    public ConditionDetail(ConditionUpdate update) {
        super(update);
    }

    /**
     * A null, empty or whitespace-only id counts as no id.
     */
    public boolean hasId() {
        return getId() != null && StringUtils.isNotBlank(getId());
    }

    public String getId() {
        return getRelatedObject();
    }
}
