/*
 * Holds the five text answers that MacroUtils.buildFeedbackUrl fills into the [OFFER_ID], [AGE],
 * [GENDER], [REASON] and [COMMENT] macros.
 */
package app.net.model;

/**
 * The answers of the ad-feedback form, sent by FeedbackTask.
 */
public class FeedbackForm {

    /**
     * Every answer starts as "", so an unset field fills its macro with empty text; a null set
     * later is also turned into "" by MacroUtils.fill.
     */
    private String age = "";
    private String gender = "";
    private String reason = "";
    private String offerId = "";
    private String comment = "";

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
