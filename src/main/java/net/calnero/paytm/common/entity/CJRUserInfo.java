/*
 * Holds a user profile together with the status, code and message of the reply that carried it,
 * and is serializable. Name, email, mobile and gender can be changed through setters. The id, the
 * verification flags, uniqueMobile and the reply fields have only getters. The nested SocialInfo
 * holds one image URL for each social entry.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;

public class CJRUserInfo implements IJRDataModel {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String mobile;
    private String gender;
    /**
     * Email and mobile verification are kept as ints, not booleans, so callers compare them to a
     * number instead of testing them as flags.
     */
    private int isVerifiedEmail;
    private int isVerifiedMobile;
    private boolean uniqueMobile;
    private int httpCode;
    private String status;
    private String message;
    /**
     * Starts as an empty list, so a fresh instance returns an empty list, not null.
     */
    private ArrayList<SocialInfo> userSocialInfoList = new ArrayList<SocialInfo>();

    public String getId() { return id; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public int getIsVerifiedEmail() { return isVerifiedEmail; }
    public int getIsVerifiedMobile() { return isVerifiedMobile; }
    public boolean isUniqueMobile() { return uniqueMobile; }
    public int getHttpCode() { return httpCode; }
    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public ArrayList<SocialInfo> getUserSocialInfoList() { return userSocialInfoList; }

    public static class SocialInfo implements IJRDataModel {

        private String imageUrl;

        public String getImageUrl() { return imageUrl; }
    }
}
