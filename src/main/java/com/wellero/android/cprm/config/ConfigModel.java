/*
 * Holds the SSO switch, the employee and dealer domains, and the login, profile, first-use and
 * password URLs. The values are read from tcc-native-config/config.json in the application folder.
 * Each field is filled from the JSON key named in its SerializedName annotation.
 */
package com.wellero.android.cprm.config;

import android.content.Context;

import com.rokejits.android.tool.data.annotations.SerializedName;
import com.rokejits.android.tool.data.datareader.Xson;
import com.rokejits.android.tool.utils.IOUtils;
import com.wellero.vas.component.container.ContainerFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ConfigModel {
    @SerializedName("domain_for_employee")
    public String domainForEmployee;
    @SerializedName("domain_for_dealer")
    public String domainForDealer;
    @SerializedName("use_new_sso")
    public boolean useNewSSO;
    @SerializedName("employee_get_profile_url")
    public String employeeGetProfileUrl;
    @SerializedName("dealer_get_profile_url")
    public String dealerGetProfileUrl;
    @SerializedName("employee_login_url")
    public String employeeLoginUrl;
    @SerializedName("dealer_login_url")
    public String dealerLoginUrl;
    @SerializedName("first_use_url")
    public String firstUseUrl;
    @SerializedName("reset_password_url")
    public String resetPasswordUrl;
    @SerializedName("change_password_url")
    public String changePasswordUrl;

    /**
     * Returns null when config.json does not exist. Callers such as LogInTask read fields straight
     * from the result, so the file must be in place first.
     */
    public static ConfigModel load(Context context){
        File folder = new File(ContainerFolder.getApplicationFolder(context),"tcc-native-config");
        File file = new File(folder,"config.json");
        try {
            String s = IOUtils.readStringFromInputStream(new FileInputStream(file));
            // Xson maps the JSON keys onto the annotated public fields.
            return new Xson<ConfigModel>().fromJson(s, ConfigModel.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
