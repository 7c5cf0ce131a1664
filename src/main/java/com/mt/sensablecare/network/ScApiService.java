/*
 * Retrofit endpoints of the station server, each a POST under sc/api whose path resolves against
 * the base URL from HttpRequestShooter. Most send form-encoded fields. uploadLogFile sends
 * multipart, and findEventTypeMapping sends no parameters. Each method returns a typed Call that a
 * caller enqueues, for example with an ApiCallback.
 */
package com.mt.sensablecare.network;

import com.mt.sensablecare.pad.response.AckResp;
import com.mt.sensablecare.pad.response.BaseResp;
import com.mt.sensablecare.pad.response.BedResp;
import com.mt.sensablecare.pad.response.BoxResp;
import com.mt.sensablecare.pad.response.EmptyResp;
import com.mt.sensablecare.pad.response.EventSoundResp;
import com.mt.sensablecare.pad.response.FindStationsResp;
import com.mt.sensablecare.pad.response.ObjectListResp;
import com.mt.sensablecare.pad.response.PadEventResp;
import com.mt.sensablecare.pad.response.PadListResp;
import com.mt.sensablecare.pad.response.PatientResp;
import com.mt.sensablecare.pad.response.StationMapResp;
import com.mt.sensablecare.pad.response.StatusAckResp;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ScApiService {

    @FormUrlEncoded
    @POST("sc/api/box/updateBoxSetting.do")
    Call<AckResp> updateBoxSetting(@Field("patientSn") String patientSn,
                                   @Field("boxId") String boxId,
                                   @Field("volume") String volume,
                                   @Field("led") String led,
                                   @Field("language") String language,
                                   @Field("sitUpAudio") boolean sitUpAudio,
                                   @Field("padSide") String sidePress,
                                   @Field("alertOn") boolean alertOn,
                                   @Field("stirring") boolean isStirring,
                                   @Field("sittingUp") boolean isSittingUp,
                                   @Field("leaving") boolean isLeaving,
                                   @Field("reposition") boolean isReposition,
                                   @Field("timeToReposition") Integer timeToReposition,
                                   @Field("loginUserId") String loginUserId);

    @FormUrlEncoded
    @POST("sc/api/box/findBoxsBySCStationId.do")
    Call<PadListResp> findBoxesBySCStationId(@Field("scStationId") String mStationMappingCode);

    /**
     * Sends the same setting fields as updateBoxSetting, but keyed by patientId and bedNo instead
     * of patientSn and boxId.
     */
    @FormUrlEncoded
    @POST("sc/api/patient/checkin.do")
    Call<EmptyResp> checkinPatient(@Field("patientId") String patientId,
                                   @Field("bedNo") String bedNo,
                                   @Field("volume") String volume,
                                   @Field("led") String led,
                                   @Field("language") String language,
                                   @Field("sitUpAudio") boolean sitUpAudio,
                                   @Field("padSide") String sidePress,
                                   @Field("alertOn") boolean alertOn,
                                   @Field("stirring") boolean isStirring,
                                   @Field("sittingUp") boolean isSittingUp,
                                   @Field("leaving") boolean isLeaving,
                                   @Field("reposition") boolean isReposition,
                                   @Field("timeToReposition") Integer timeToReposition,
                                   @Field("loginUserId") String loginUserId);

    @FormUrlEncoded
    @POST("sc/api/patient/findPatientByPatientSn.do")
    Call<PatientResp> findPatientByPatientSn(@Field("patientSn") String patientSn);

    @FormUrlEncoded
    @POST("sc/api/patient/findPatient.do")
    Call<BedResp> findPatient(@Field("patientId") String id);

    @FormUrlEncoded
    @POST("sc/api/box/findBoxSettingsBySCStationId.do")
    Call<StationMapResp> findBoxSettingsBySCStationId(@Field("scStationId") String mStationMappingCode);
    
    @FormUrlEncoded
    @POST("sc/api/box/findBoxSettingByBoxId.do")
    Call<BoxResp> findBoxSettingByBoxId(@Field("boxId") String boxId);

    /**
     * createDateStart and createDateEnd are sent exactly as given; no date format is applied here.
     */
    @FormUrlEncoded
    @POST("sc/api/box/findScBoxEventsBySensorLevel.do")
    Call<PadEventResp> findScBoxEventsBySensorLevel(@Field("patientSn") String patientSn, @Field("createDateStart") String createDateStart, @Field("createDateEnd") String createDateEnd);

    /**
     * Multipart: the file part carries its own name and headers, while logDir goes as a part named
     * "logDir".
     */
    @Multipart
    @POST("sc/api/log/uploadLogFile.do")
    Call<StatusAckResp> uploadLogFile(@Part okhttp3.MultipartBody.Part file,
                                      @Part("logDir") RequestBody logDir);


    /**
     * accountId is the only field; the Authorization header comes from the client's interceptor,
     * not from this declaration.
     */
    @FormUrlEncoded
    @POST("sc/api/auth/logout.do")
    Call<BaseResp> logout(@Field("accountId") String accountId);

    @POST("sc/api/box/findEventTypeMapping.do")
    Call<EventSoundResp> findEventTypeMapping();

    /**
     * The server keys are lowercase "erpid" here and "scid" in setSCStationId, unlike the Java
     * parameter names.
     */
    @FormUrlEncoded
    @POST("sc/api/scStation/findSCStationsByErpId.do")
    Call<FindStationsResp> findSCStationsByErpId(@Field("erpid") String mRemoteLoginErpCode);

    @FormUrlEncoded
    @POST("sc/api/scStation/setSCStationId.do")
    Call<ObjectListResp> setSCStationId(@Field("scid") String sc_station_id);

}
