/*
 * Holds every value as a plain mutable property of one shared object. Each reader therefore sees
 * whatever was last assigned, and no screen keeps its own copy.
 */
package app.constants

/**
 * Settings from the decrypted start-up config. UserSession.parseConfigInfo fills them; until then
 * the switches are off and the page addresses empty.
 */
object CosmeticConfig {
    var physicalBtnStatus = false
    var onlineBtnStatus = false
    var pubOnlineAuth = ""
    var physicalAuth = ""
    var authType = ""
    var bannerImgData = ""
    var physicalAuthOrderPay = ""
    var privacyAgreement = ""
    var appraiserPage = ""
    var serviceAgreement = ""
    var managerAuthList = ""
}
