package com.midazo.loy88

// the shapes Gson reads from the site's answers
class UserEntity {
    class DomainInfo(val code: String)

    class MineUserInfo(val code: String, val msg: String, val data: UserData)

    class UserData(val useracc: String, val password: String, val session_id: String, val user_id: String)
}
