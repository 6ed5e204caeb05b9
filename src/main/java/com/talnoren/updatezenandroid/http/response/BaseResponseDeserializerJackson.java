/*
 * Jackson version of the Gson deserializer. It reads the reply as a tree, lets success decide the
 * error code, and keeps a description only for a nonzero code, either as text or as a Description.
 */
package com.talnoren.updatezenandroid.http.response;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class BaseResponseDeserializerJackson extends JsonDeserializer<BaseResponse> {

    @Override
        public BaseResponse deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // The whole JSON value is read into a tree first, so fields can be looked up by name
            // in any order.
            JsonNode jobject = jp.readValueAsTree();
            int errorCode;
            String descriptionText = null;
        Description description;

        // success must be present, and asBoolean coerces instead of failing, so the text "true"
        // counts as success.
        boolean isSuccess = jobject.get("success").asBoolean();
            if (isSuccess) {
                errorCode = 0;
            } else {
                // asInt also coerces: the text "7" gives 7, and a non-numeric value gives 0, which
                // then skips the description branch.
                errorCode = jobject.get("errorCode").asInt();
            }

            if (errorCode != 0 && jobject.has("description")) {
                boolean isDescriptionObject = jobject.get("description").isObject();
                if (isDescriptionObject) {
                    JsonNode object = jobject.get("description");
                    if (object != null) {
                        // Both message and htmlMessage must be present, because get returns null
                        // for a missing key.
                        description = new Description(object.get("message").asText(),object.get("htmlMessage").asText());
                    }
                    else {
                        description = null;
                    }
                }
                else {
                    // A non-object description goes into BaseResponse.description (a JSON null
                    // as no description), and _description stays null.
                    descriptionText = jobject.get("description").isNull() ? null : jobject.get("description").asText();
                    description = null;
                }
            } else{
                descriptionText = null;
                description = null;
            }


            return new BaseResponse(errorCode,isSuccess,descriptionText, description);
        }
    }
