/*
 * Holds an object's metadata: who created and wrote it, its source, its dates and its workflow
 * state. Several getters fall back from a short field to a richer nested object. The millisecond
 * getters return 0 whenever the date block or a single date string is missing, so callers must
 * treat 0 as unknown.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.helpers.DateUtils2;

@OAModel
public class Meta {

    private String createdBy;
    private String author;
    private Author authorFull;
    private Date date;
    private Source source;
    private Workflow workflow;

    public Source getSource() {
        return source;
    }

    public String getAuthorId() {
        // Prefers createdBy and falls back to the full author's id; the result is null when both
        // are missing.
        return createdBy != null ? createdBy : authorFull != null ? authorFull.getId() : null;
    }

    public String getAuthor() {
        // An empty author string counts as missing, so the full author's name is used instead.
        return author != null && !author.equals("") ? author
                                                   : authorFull != null
                                                     ? authorFull.getName() : null;
    }

    public void setAuthorName(String name) {
        this.author = name;
    }

    public String getSourceName() {
        return source != null ? source.getName() : null;
    }

    public void setSourceName(String name) {
        // Creates the Source on first use, so a name can be set on metadata that came without a
        // source.
        if (source == null) {
            source = new Source();
        }
        source.setName(name);
    }

    public String getSourceUrl() {
        return source != null ? source.getUrl() : null;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Returns 0 when there is no date block at all.
     */
    public long getCreatedMillis() {
        return date != null ? date.getCreatedMillis() : 0;
    }

    public long getValidFromMillis() {
        return date != null ? date.getValidFromMillis() : 0;
    }

    public long getValidToMillis() {
        return date != null ? date.getValidToMillis() : 0;
    }

    public Author getAuthorFull() {
        return authorFull;
    }

    public String getWorkflowState() {
        return workflow != null ? workflow.getState() : null;
    }

    @OAModel
    public class Date {

        String created;

        String lastModified;

        String validFrom;

        String validTo;

        public Date() {
        }

        public String getCreated() {
            return created;
        }

        public String getLastModified() {
            return lastModified;
        }

        public long getCreatedMillis() {
            // Parses the ISO string through DateUtils2. A missing string gives 0, the same value
            // as a missing date block.
            return created != null ? DateUtils2.parseIsoToMillis(created) : 0;
        }

        public long getValidFromMillis() {
            return validFrom != null ? DateUtils2.parseIsoToMillis(validFrom) : 0;
        }

        public long getValidToMillis() {
            return validTo != null ? DateUtils2.parseIsoToMillis(validTo) : 0;
        }
    }

    @OAModel
    public class Workflow {

        String state;

        public Workflow() {}

        public String getState() {
            return state;
        }
    }
}
