<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in ad status answer, served by stubs/java/stubs/FileServer. -->
<status>
    <IsCheckUpdate>1</IsCheckUpdate>
    <GoogleFullAd>ca-app-pub-0000000000000000/1111111111</GoogleFullAd>
    <GoogleBannerAd>ca-app-pub-0000000000000000/2222222222</GoogleBannerAd>
    <FbUnitId>000000000000000_111111111111111</FbUnitId>
    <IsShowFB>0</IsShowFB>
    <ISDelayFB>2</ISDelayFB>
    <ShowPerc>7</ShowPerc>
    <IsShowFBonStart>1</IsShowFBonStart>
    <Version>5</Version>
    <Counter>4</Counter>
</status>
