package com.lanrato.riversdk.component.core.model

/** SDK组件类型 */
enum class ComponentType { AUTH }
