package com.pelmezo.ktv.thunderjni.thunderapi;

public class TDStructInfo {

    public enum StructType {
        Unknown(-1),
        ReceiveNormal,
        Send,
        ActorInfo,
        ActorType,
        SongInfo,
        RankType,
        RankData,
        ClassSubType,
        DatabaseSongInfo,
        RecordInfo,
        LyricData,
        ActorDetail,
        AvailableKey,
        SearchBarThinkWord,
        SearchBarResultMediaInfo,
        MobileKtvUserInfo,
        MobileKtvUserSongInfo,
        MobileKtvRecommendSongInfo,
        RecipeChannelsInfo,
        RecipeTypesInfo,
        RecipesForMemberInfo,
        TaoCanOrPeiSongDetailsInfo,
        RecipefeeInfo,
        PayRecipeInfo,
        RecipeInfo,
        ConsumeInfo,
        TastesInfo,
        ErrorCodesInfo,
        MemberInfo,
        RoomFeeRuleInfo,
        RoomfeeRule,
        AlipayOrderInfo,
        AutoPresentDetailInfo,
        GradeMediaName,
        VideoName,
        SaleInfo,
        WeatherInfo,
        SurveyTypeInfo,
        SurveyAdvertisement,
        CallType,
        NewCallType,
        KTVActivityListName,
        KtvActivityResult,
        ActivityInfo,
        ActivitySongDetails,
        RelatedDetailInfo,
        RelateDescription,
        CGSongInfo,
        RelatedStatusInfo,
        RelateAward,
        SweepstakesResult,
        RoomRtmpAddr,
        RoomWxCode,
        PresentOrDiscountInfo,
        GetStaffDiscount,
        StaffBookingRoomInfo,
        CarouselVideoADInfo,
        CarouselCustomVideoInfo,
        SkinInfo,
        ShareSongInfo,
        ModuleUpdateInfo,
        MemberCardInfo,
        TechnicInfo,
        VipQueanInfo,
        QueanInfoDetailList,
        TechnicCallStageWorkInfo,
        MyRoomGirlInfo,
        BarGirlReportInfo,
        RoomReportInfo,
        VIPSettingInfo,
        TemplateInfo,
        IntegerInfo,
        SystemSettingInfo,
        MediaDownloadingInfo,
        ST_ModuleUniqueNo,
        ST_TaxiMsgInfo,
        ST_InsteadDriverMsgInfo,
        ST_Taxi,
        BarleyNetTypeInfo,
        Barley,
        CloudMusicShadowTableData,
        MediaType,
        StructTypeNum;

        private int type;
        public int getType() {
            return type;
        }

        private static class OrdinalCounter {
            private static int nextOrdinal = 0;
        }

        private StructType(int type) {
            this.type = type;
            OrdinalCounter.nextOrdinal = type + 1;
        }
        private StructType() {
            this(OrdinalCounter.nextOrdinal);
        }

    }
}
