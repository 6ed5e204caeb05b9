/*
 * Builds a BaseResponse from a JSON object with Gson. It reads success first, derives the error
 * code from it, and only then reads the description as either text or an object.
 */
package com.talnoren.updatezenandroid.http.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BaseResponseDeserializer implements JsonDeserializer<BaseResponse> {

    @Override
        public BaseResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // The body must be a JSON object that contains success, and when success is false it
            // must also contain errorCode.
            JsonObject jobject = (JsonObject) json;

            int errorCode;
            String descriptionText = null;
        Description description;

        boolean isSuccess = jobject.get("success").getAsBoolean();
            // A successful reply forces errorCode to 0 whatever errorCode was sent, and that also
            // skips the description parsing below.
            if (isSuccess) {
                errorCode = 0;
            } else {
                errorCode = jobject.get("errorCode").getAsInt();
            }

            // For example, {"success":false,"errorCode":5,"description":"Bad"} gives errorCode 5,
            // description "Bad" and _description null. With success false and errorCode 0, no
            // description is kept at all.
            if (errorCode != 0 && jobject.has("description")) {
                boolean isDescriptionObject = jobject.get("description").isJsonObject();
                if (isDescriptionObject) {
                    JsonObject object = jobject.get("description").getAsJsonObject();
                    if (object != null) {
                        description = new Description(object.get("message").getAsString(),object.get("htmlMessage").getAsString());
                    }
                    else {
                        description = null;
                    }
                }
                else {
                    descriptionText = jobject.get("description").getAsString();
                    description = null;
                }
            } else{
                descriptionText = null;
                description = null;
            }


            return new BaseResponse(errorCode,isSuccess,descriptionText, description);
        }
    }
